/*
 * Carries an optional client location and matcher UI, both null until set; each setter returns
 * this so calls chain, and clone makes a field-by-field copy through Object.clone.
 */
package com.ixdario.appsdk.commlib.api;

public class FidoParam implements Cloneable {
    private IAppSDK.ClientLocation location = null;

    private MatcherUI ui = null;

    /**
     * The copy refers to the same location and UI objects as the original, so changing one of them
     * is seen through both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public IAppSDK.ClientLocation getLocation() {
        return location;
    }

    public MatcherUI getUi() {
        return ui;
    }

    public FidoParam setLocation(IAppSDK.ClientLocation location) {
        this.location = location;
        return this;
    }

    public FidoParam setUi(MatcherUI ui) {
        this.ui = ui;
        return this;
    }

    @Override
    public String toString() {
        return "FidoParam [location=" + location
                + ", isService=" + "]";
    }
}
