/*
 * Stand-in for androidx.databinding's ViewDataBinding (the data-binding runtime, which no registry
 * here serves): the base of the binding classes DataBindingUtil builds.
 */
package androidx.databinding;

/**
 * Empty here, unlike the library's ViewDataBinding, which offers getRoot and
 * executePendingBindings.
 */
public abstract class ViewDataBinding {
}
