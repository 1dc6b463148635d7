/*
 * Abstract property reference read through two receivers that binds none itself. Its reflected
 * form comes from getReflected, which computeReflected builds with Reflections.reflectProperty.
 * callReflected, getter and setter cast that form to TwoReceiverProperty and delegate to it.
 */
package com.alipay.internal;

public abstract class BinaryPropertyReference extends PropertyReferenceBase implements TwoReceiverProperty {
    public BinaryPropertyReference() {
    }

    @Override
    @SinceVersion(version = "1.1")
    public Object callReflected(Object receiver1, Object receiver2) {
        return ((TwoReceiverProperty) getReflected()).callReflected(receiver1, receiver2);
    }

    @SinceVersion(version = "1.4")
    public BinaryPropertyReference(Class owner, String name, String signature, int flags) {
        // NO_RECEIVER is passed so no receiver is bound; both receivers arrive at call time.
        super(CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    protected ReflectedCallable computeReflected() {
        return Reflections.reflectProperty(this);
    }

    @Override
    public ReflectedProperty.Accessor getter() {
        return ((TwoReceiverProperty) getReflected()).getter();
    }

    @Override
    public TwoReceiverProperty.Accessor setter() {
        return ((TwoReceiverProperty) getReflected()).setter();
    }

    @Override
    public Object invoke(Object receiver1, Object receiver2) {
        // Calling the reference as a function just reads the property through get with the same
        // two receivers.
        return get(receiver1, receiver2);
    }
}
