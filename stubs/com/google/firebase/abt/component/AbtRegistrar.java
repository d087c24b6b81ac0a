// A stand-in for Firebase's A/B-testing registrar, an analytics service that can't be had here.
// It holds the one static that this project calls and makes a component that keeps its container.
package com.google.firebase.abt.component;

public final class AbtRegistrar {

    public static final class AbtComponent {
        public final Object container;

        AbtComponent(Object container) {
            this.container = container;
        }
    }

    public static Object createComponent(Object container) {
        return new AbtComponent(container);
    }
}
