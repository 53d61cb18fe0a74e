// Stand-in for the host kernel's KNumberedSubDataSet: a list of rows addressed by rank from 1.
package so.kernel.core;

import so.kernel.core.interfaces.DocumentInterface;

public class KNumberedSubDataSet extends SubDataSet {

    private static final long serialVersionUID = 1L;

    public KNumberedSubDataSet(KNumberedSubDocument rowModel) {
        super(rowModel);
    }

    public int countDocuments() {
        return rows.size();
    }

    /** The row of that rank; a rank past the last appends new rows up to it. */
    public KNumberedSubDocument at(int rank) {
        if (rank < 1) throw new IndexOutOfBoundsException("rank " + rank);
        while (rows.size() < rank) addDocument(createDocument());
        return (KNumberedSubDocument) rows.get(rank - 1);
    }

    /** The row of that rank, or null. */
    public SubDocument getDocument(int rank) {
        return rank >= 1 && rank <= rows.size() ? rows.get(rank - 1) : null;
    }

    @Override
    public void addDocument(SubDocument row) {
        super.addDocument(row);
        number();
    }

    @Override
    public void copyFrom(DataSet other) {
        super.copyFrom(other);
        number();
    }

    /** Deletes the row of that rank; the rows after it move up one rank. */
    public void deleteDocument(int rank) {
        if (rank >= 1 && rank <= rows.size()) {
            rows.remove(rank - 1);
            number();
            changed();
        }
    }

    public void deleteDocument(DocumentInterface row) {
        if (rows.remove(row)) {
            number();
            changed();
        }
    }

    /** Each row's RNK field, where the row has one, holds its rank. */
    private void number() {
        for (int i = 0; i < rows.size(); i++) {
            DataField rank = rows.get(i).de("RNK");
            if (rank != null && rank.getInt(0) != i + 1) rank.tryToSetContent(i + 1);
        }
    }
}
