/*
 * Names the two camera directions, back and front, as enum constants.
 */
package unnamed;

public enum CameraFacing {
    BACK,
    FRONT
}
