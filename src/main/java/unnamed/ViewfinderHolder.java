/*
 * Package-private holder that keeps the one ViewfinderView passed in at construction.
 */
package unnamed;

import gov.valbenix.iam.third.zxing.ViewfinderView;

final class ViewfinderHolder {

    private final ViewfinderView viewfinderView;

    ViewfinderHolder(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }
}
