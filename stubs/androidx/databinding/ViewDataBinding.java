package androidx.databinding;

/**
 * Replacement for the data binding library's generated-binding base class (not served from Maven
 * Central).
 */
public abstract class ViewDataBinding {
}
