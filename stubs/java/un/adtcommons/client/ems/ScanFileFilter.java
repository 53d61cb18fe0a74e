// Stand-in for the host's ScanFileFilter: keeps the files a scanned document comes in.
package un.adtcommons.client.ems;

import so.swing.filelist.KFileFilter;

public class ScanFileFilter extends KFileFilter {

    public ScanFileFilter() {
        super("Scanned documents", "pdf", "jpg", "jpeg", "png", "tif", "tiff");
    }
}
