package beldetia.marvin.uif.model;

/**
 * A group whose buttons have a style: icon only, text only, or both.
 */
public interface Styled {

    int getButtonStyle();

    void setButtonStyle(int style);
}
