package androidx.databinding;

/**
 * Replacement for the data binding library's component type (not served from Maven Central).
 */
public interface DataBindingComponent {
}
