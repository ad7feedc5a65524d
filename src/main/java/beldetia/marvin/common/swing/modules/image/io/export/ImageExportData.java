package beldetia.marvin.common.swing.modules.image.io.export;

import beldetia.marvin.paint.internal.MolPainterCommon;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The model of an {@link ImageExportDialog}: the image settings. Each change is announced to the
 * listeners with a property change event whose source is this model and whose name is that of the
 * property: {@code scale} (Double), {@code width}, {@code height}, {@code bitrate},
 * {@code compressionLevel} (Integer), {@code marginSize} (Double), {@code transparent},
 * {@code saveSource}, {@code useCompression} (Boolean). As a listener of the dialog, the model takes
 * over the values the dialog announces under the same names.
 */
public class ImageExportData implements PropertyChangeListener {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private double scale = MolPainterCommon.DEFAULT_PAINT_SCALE;
    private int width;
    private int height;
    private double marginSize;
    private int bitrate = 24;
    private boolean transparent;
    private boolean saveSource;
    private boolean useCompression;
    private int compressionLevel = 100;

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    /**
     * Takes over a value announced by the dialog.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object v = evt.getNewValue();
        if (evt.getSource() == this || v == null) {
            return;
        }
        switch (evt.getPropertyName()) {
            case "scale" -> setScale(Double.parseDouble(v.toString()));
            case "width" -> setWidth(Integer.parseInt(v.toString()));
            case "height" -> setHeight(Integer.parseInt(v.toString()));
            case "marginSize" -> setMarginSize(Double.parseDouble(v.toString()));
            case "bitrate" -> setBitrate(Integer.parseInt(v.toString()));
            case "transparent" -> setTransparent(Boolean.parseBoolean(v.toString()));
            case "saveSource" -> setSaveSource(Boolean.parseBoolean(v.toString()));
            case "useCompression" -> setUseCompression(Boolean.parseBoolean(v.toString()));
            case "compressionLevel" -> setCompressionLevel(Integer.parseInt(v.toString()));
            default -> {
            }
        }
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        double old = this.scale;
        this.scale = scale;
        support.firePropertyChange("scale", old, scale);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        int old = this.width;
        this.width = width;
        support.firePropertyChange("width", old, width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        int old = this.height;
        this.height = height;
        support.firePropertyChange("height", old, height);
    }

    public double getMarginSize() {
        return marginSize;
    }

    public void setMarginSize(double marginSize) {
        double old = this.marginSize;
        this.marginSize = marginSize;
        support.firePropertyChange("marginSize", old, marginSize);
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        int old = this.bitrate;
        this.bitrate = bitrate;
        support.firePropertyChange("bitrate", old, bitrate);
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        boolean old = this.transparent;
        this.transparent = transparent;
        support.firePropertyChange("transparent", old, transparent);
    }

    public boolean isSaveSource() {
        return saveSource;
    }

    public void setSaveSource(boolean saveSource) {
        boolean old = this.saveSource;
        this.saveSource = saveSource;
        support.firePropertyChange("saveSource", old, saveSource);
    }

    public boolean isUseCompression() {
        return useCompression;
    }

    public void setUseCompression(boolean useCompression) {
        boolean old = this.useCompression;
        this.useCompression = useCompression;
        support.firePropertyChange("useCompression", old, useCompression);
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public void setCompressionLevel(int compressionLevel) {
        int old = this.compressionLevel;
        this.compressionLevel = compressionLevel;
        support.firePropertyChange("compressionLevel", old, compressionLevel);
    }
}
