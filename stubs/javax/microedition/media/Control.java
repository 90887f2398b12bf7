// Stand-in for MMAPI (JSR 135), which no registry serves as a jar: a player's control.
package javax.microedition.media;

public interface Control {
}
