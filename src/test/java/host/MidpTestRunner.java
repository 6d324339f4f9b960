/*
 * Test runner whose class-loader config wraps Robolectric's default in MidpConfiguration, which
 * adds the two MIDP packages to what the sandbox loads itself. Configs are compared when
 * Robolectric reuses sandboxes, which is why equals and hashCode are overridden.
 */
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the MIDP stand-ins (javax.microedition.lcdui and .midlet) load inside the sandbox, beside
 * the android classes they draw with; Robolectric leaves every javax package to the system class loader.
 */
public class MidpTestRunner extends RobolectricTestRunner {

   public MidpTestRunner(Class<?> testClass) throws InitializationError {
      super(testClass);
   }

   @Override
   protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
      return new MidpConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
   }

   static class MidpConfiguration extends InstrumentationConfiguration {
      MidpConfiguration(InstrumentationConfiguration.Builder b) {
         // Every list from the builder goes to the superclass unchanged, so all of Robolectric's
         // default rules stay in force.
         super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
               b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
               b.classesToNotInstrumentRegex);
      }

      @Override
      public boolean shouldAcquire(String name) {
         return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.midlet.")
               || super.shouldAcquire(name);
      }

      @Override
      public boolean equals(Object o) {
         // A plain configuration with the same lists is not equal, so a sandbox built without the
         // MIDP packages is never reused for one that needs them.
         return o instanceof MidpConfiguration && super.equals(o);
      }

      @Override
      public int hashCode() {
         // The +1 keeps the hash apart from a plain config with the same lists, while equal
         // MidpConfigurations still hash alike.
         return super.hashCode() + 1;
      }
   }
}
