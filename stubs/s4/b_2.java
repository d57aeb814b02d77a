// Stand-in for Play In-App Review's ReviewManager interface.
package s4;

public interface b_2 {
}
