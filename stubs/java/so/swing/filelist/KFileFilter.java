// Stand-in for the host's KFileFilter: a file chooser filter keeping the files of some name extensions.
package so.swing.filelist;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class KFileFilter extends FileFilter {

    private final String description;
    private final List<String> extensions;

    public KFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = Arrays.asList(extensions);
    }

    @Override
    public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        return f.isDirectory() || extensions.stream().anyMatch(e -> name.endsWith("." + e));
    }

    @Override
    public String getDescription() {
        return description;
    }
}
