package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.exception.CoreReflectionException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;

import java.util.logging.Level;

/**
 * Class loading helpers.
 */
public final class ClassUtil {
  private ClassUtil() {}

  /**
   * Loads a class by name through the given loader (or the caller's loader) and checks its type.
   */
  public static <T> Class<? extends T> getClassFromName(ClassLoader loader, Object caller, String name, Class<T> type)
      throws CoreReflectionException {
    try {
      ClassLoader cl = loader != null ? loader : caller != null ? caller.getClass().getClassLoader() : ClassUtil.class.getClassLoader();
      Class<?> c = Class.forName(name, true, cl);
      if (!type.isAssignableFrom(c)) {
        throw new CoreReflectionException(new LoggableMessage("Class " + name + " is not a " + type.getName(), Level.SEVERE));
      }
      return c.asSubclass(type);
    } catch (ClassNotFoundException | LinkageError e) {
      throw new CoreReflectionException(new LoggableMessage("Unable to load class " + name, Level.SEVERE), e);
    }
  }
}
