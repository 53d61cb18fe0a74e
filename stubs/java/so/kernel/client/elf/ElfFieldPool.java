// Stand-in for the host's ElfFieldPool: hands out the ElfFields a page's field initialisers declare.
package so.kernel.client.elf;

public class ElfFieldPool {

    /** A new field; its editor is decided when a facet binds it. */
    public ElfField getElfField() {
        return new ElfField();
    }
}
