// Declaration of a profile installer callback that TaggedHolder names.
package profile;

public interface DiagnosticsListener {
    void onDiagnostic();

    void onResult(int code, Object data);
}
