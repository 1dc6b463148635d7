/*
 * Property reference whose receiver defaults to NO_RECEIVER and whose get reads the value through
 * the reflected callable. Every constructor passes owner, name, signature and flags to
 * PropertyReferenceBase.
 */
package com.alipay.internal;

public class ReflectiveReference extends PropertyReferenceBase {

    public ReflectiveReference(DeclarationContainer p, String name, String signature) {
        // Flag is 1 unless the owner is a class container.
        super(ReferenceBase.NO_RECEIVER, ((ClassBasedContainer)p).getJavaClass(), name, signature, !(p instanceof ClassTypeContainer) ? 1 : 0);
    }

    /**
     * Each call runs reflectedCallable().call() with no arguments and returns its result.
     */
    @Override
    public Object get() {

        return reflectedCallable().call();
    }
    @SinceVersion(version = "1.4")
    public ReflectiveReference(Class owner, String name, String signature, int flags) {
        super(ReferenceBase.NO_RECEIVER, owner, name, signature, flags);
    }

    @SinceVersion(version = "1.4")
    public ReflectiveReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
