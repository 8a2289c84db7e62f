package android.databinding;

/**
 * The component handed to bindings for instance binding adapters. The app declares none, so it has
 * no methods.
 */
public interface DataBindingComponent {
}
