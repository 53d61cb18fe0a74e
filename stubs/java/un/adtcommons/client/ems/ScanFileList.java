// Stand-in for the host's ScanFileList: the file list of scanned documents.
package un.adtcommons.client.ems;

import so.swing.filelist.KFileList;

public class ScanFileList extends KFileList {

    private static final long serialVersionUID = 1L;
}
