// Stand-in for Play In-App Review's ReviewInfo: the grant to show one review flow.
package s4;

public class a_2 {
}
