/*
 * Fix choices whose toString gives lowercase names, such as do_not_fix.
 */
package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum FixMode {
    ASK,
    FIX,
    DO_NOT_FIX;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
