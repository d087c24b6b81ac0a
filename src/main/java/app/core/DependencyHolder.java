/*
 * Bundles twenty service references into one object that callers pass around and read through its
 * public fields. The constructor copies each argument into the field of the same name, with no
 * checks, so a null argument leaves a null field.
 */
package app.core;

public final class DependencyHolder {
    /**
     * Every field is final and set only in the constructor, so a holder's references never change
     * after construction; the holder does nothing to stop changes inside the referenced objects.
     */
    public final FeatureFlags featureFlags;
    public final Service02 service02;
    public final FontFileLoader fontFileLoader;
    public final FontSettings fontSettings;
    public final EventBus eventBus;
    public final Service06 service06;
    public final Service07 service07;
    public final Service08 service08;
    public final Service09 service09;
    public final Service10 service10;
    public final Service11 service11;
    public final Service12 service12;
    public final Service13 service13;
    public final Service14 service14;
    public final Service15 service15;
    public final Service16 service16;
    public final Service17 service17;
    public final Service18 service18;
    public final Service19 service19;
    public final Service20 service20;

    // service21 is accepted but not stored.
    public DependencyHolder(
        FeatureFlags featureFlags,
        Service02 service02,
        FontFileLoader fontFileLoader,
        FontSettings fontSettings,
        EventBus eventBus,
        Service06 service06,
        Service07 service07,
        Service08 service08,
        Service09 service09,
        Service10 service10,
        Service11 service11,
        Service12 service12,
        Service13 service13,
        Service14 service14,
        Service15 service15,
        Service16 service16,
        Service17 service17,
        Service18 service18,
        Service19 service19,
        Service20 service20,
        Service21 service21
    ) {
        // These assignments do not depend on one another, so their order does not matter.
        this.featureFlags = featureFlags;
        this.service02 = service02;
        this.fontFileLoader = fontFileLoader;
        this.fontSettings = fontSettings;
        this.eventBus = eventBus;
        this.service06 = service06;
        this.service07 = service07;
        this.service08 = service08;
        this.service09 = service09;
        this.service10 = service10;
        this.service11 = service11;
        this.service12 = service12;
        this.service13 = service13;
        this.service14 = service14;
        this.service15 = service15;
        this.service16 = service16;
        this.service17 = service17;
        this.service18 = service18;
        this.service19 = service19;
        // Each final field must be assigned here exactly once; leaving one out would stop the
        // class from compiling.
        this.service20 = service20;
    }
}
