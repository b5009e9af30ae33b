/*
 * Package-private empty class with only a no-argument constructor and no state.
 */
package com.valratro.fivexdesigns.ipc;

final class Placeholder {
    Placeholder() {
    }
}
