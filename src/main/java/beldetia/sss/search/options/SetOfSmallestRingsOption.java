/*
 * Ring-set choices SSSR and CSSR, each paired with a one-letter option string that toString and
 * getOptionString both return; no reverse lookup is defined here.
 */
package beldetia.sss.search.options;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum SetOfSmallestRingsOption implements HasOptionString {

    SSSR("s"),
    CSSR("c");

    final String optionString;

    SetOfSmallestRingsOption(String optionString) {
        this.optionString = optionString;
    }

    @Override
    public String toString() {
        return optionString;
    }

    @Override
    public String getOptionString() {
        return optionString;
    }
}
