// Declaration of a request manager internal that TaggedHolder names.
package requests;

public class RequestFragment {
}
