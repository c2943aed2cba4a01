/*
 * Declares an empty package-private class, of which MoveSearch allocates an array of 13.
 */
package com.drarolix.AwBG;

final class Stub {
}
