package beldetia.sss.search.options.converter;

/**
 * Boolean options are written "y" or "n".
 */
public class BooleanConverter extends MappingConverter<Boolean> {

    @Override
    protected void establishMapping() {
        map("y", Boolean.TRUE);
        map("n", Boolean.FALSE);
    }
}
