// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding, not served by Maven Central):
// the component that binding adapters would come from; no layout here uses any.
package androidx.databinding;

public interface DataBindingComponent {
}
