// Stand-in for the host server's document storage: one serialized file a document under the store folder.
package so.kernel.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DocumentStore {

    private final File root;

    public DocumentStore(File root) {
        this.root = root;
    }

    public synchronized void save(StoredDocument doc) {
        File dir = new File(root, doc.binder);
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, doc.id + ".ser")))) {
            out.writeObject(doc);
        } catch (IOException e) {
            throw new IllegalStateException("store " + doc.binder + " " + doc.id, e);
        }
    }

    /** The stored document, or null. */
    public synchronized StoredDocument get(String binder, String id) {
        File f = new File(new File(root, binder), id + ".ser");
        if (!f.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (StoredDocument) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("read " + f, e);
        }
    }

    /** Removes the stored document. */
    public synchronized void delete(String binder, String id) {
        new File(new File(root, binder), id + ".ser").delete();
    }

    /** Every stored document of that binder, oldest first. */
    public synchronized List<StoredDocument> list(String binder) {
        File[] files = new File(root, binder).listFiles((d, n) -> n.endsWith(".ser"));
        List<StoredDocument> out = new ArrayList<>();
        if (files == null) return out;
        for (File f : files) out.add(get(binder, f.getName().substring(0, f.getName().length() - 4)));
        out.sort(Comparator.comparing((StoredDocument d) -> d.date).thenComparing(d -> d.id));
        return out;
    }

    /** The last stored document of that binder, or null. */
    public StoredDocument latest(String binder) {
        List<StoredDocument> all = list(binder);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A new id for that binder, one above the highest in use. */
    public synchronized String nextId(String binder) {
        String[] names = new File(root, binder).list();
        int max = names == null ? 0 : Arrays.stream(names).map(n -> n.replace(".ser", ""))
                .filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0);
        return String.valueOf(max + 1);
    }
}
