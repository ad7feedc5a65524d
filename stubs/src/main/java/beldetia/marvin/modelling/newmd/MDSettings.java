/*
 * Stand-in for the molecular dynamics engine (molecular dynamics is a stand-in, see the README):
 * the settings of a run; the stand-in MD reads none of them.
 */
package beldetia.marvin.modelling.newmd;

/**
 * Settings of a molecular dynamics run.
 */
public class MDSettings {

    public static final int FF_DREIDING = 0;
    public static final int FF_MMFF94 = 1;

    private boolean naturals = true;
    private boolean coolInternals = true;
    private double stepSize = 1.0;

    /**
     * Has no effect: the stand-in has no force field.
     */
    public void setForceFieldType(int type) {
    }

    public void setNaturals(boolean naturals) {
        this.naturals = naturals;
    }

    public boolean isNaturals() {
        return naturals;
    }

    public void setCoolInternals(boolean coolInternals) {
        this.coolInternals = coolInternals;
    }

    public boolean isCoolInternals() {
        return coolInternals;
    }

    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;
    }

    public double getStepSize() {
        return stepSize;
    }

    /**
     * Has no effect: the atoms do not move.
     */
    public void setTemperature(double temperature) {
    }

    /**
     * Has no effect: the stand-in has no thermostat.
     */
    public void setThermostatTimeConstant(double thermostatTimeConstant) {
    }

    /**
     * @return 0 for no thermostat: the stand-in has none
     */
    public int getThermostat() {
        return 0;
    }
}
