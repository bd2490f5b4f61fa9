/*
 * Declares an empty public class with no fields or methods.
 */
package qr.synth;

public class SoundSystem {
}
