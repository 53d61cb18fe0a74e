// Stand-in for the host's PropertyColumnWithVisualFacet: a column of the file list holding one property of each file.
package so.ems.client.facet;

import so.ems.client.facet.property.convertor.StringConvertor;

public class PropertyColumnWithVisualFacet {

    final String name;
    final String title;
    final StringConvertor convertor;
    final FacetBuilder builder;

    /** The property name (the file row's field), the column title, (not used), how the value is kept, its editor. */
    public PropertyColumnWithVisualFacet(String name, String title, Object unused, StringConvertor convertor,
            FacetBuilder builder) {
        this.name = name;
        this.title = title;
        this.convertor = convertor;
        this.builder = builder;
    }
}
