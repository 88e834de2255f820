/*
 * Describes a keystore file by path, password and optional type, and loads it on demand as a
 * KeyStore.Builder. When no type is given, the allocator picks one from the file name's extension:
 * first through the alias map, then the raw extension, then the platform default type. getKeyStore
 * takes the keystore from a LazyAllocator whose allocate step opens the file and calls load with
 * the password. Failures inside allocate are wrapped in IllegalStateException, and getKeyStore
 * turns them back into KeyStoreException. The static inferType methods apply a similar extension
 * rule without loading anything.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

/**
* Initializes the keystore file.
*/
public class LoadKeyStoreParams extends KeyStore.Builder implements HasBuildString {

   /**
    * Maps file extensions to keystore types: ks and keystore go to the platform default type, and
    * p12 and pfx go to PKCS12. The static block at the end of the class fills it.
    */
   private static final Map<? extends String,? extends String> TYPE_ALIASES;

   /**
    * Returns null for any extension that is not a key in the map.
    */
   public static String getTypeFromAlias(final String alias) {
      return TYPE_ALIASES.get(alias);
   }

   public static String inferType(final String path) {
      return inferType(path,null);
   }

   /**
    * The result starts as defaultType, or as KeyStore.getDefaultType() when that is undefined. An
    * alias mapping to the default type keeps that start, so "a.ks" with default "PKCS12" gives
    * "PKCS12". Any other alias wins, so "a.pfx" gives "PKCS12". A non-alias extension is used only
    * if KeyStore.getInstance accepts it. Any failure keeps the start.
    */
   public static String inferType(final String path, final String defaultType) {
      String inferred = StringUtil.isDefined(defaultType) ? defaultType : KeyStore.getDefaultType();
      if (StringUtil.isDefined(path)) {
         int index = path.lastIndexOf('.');
         // The extension is taken whether or not this check passes
         if ((0 < index) && (index < (path.length() - 1))) {
         }
         // With no dot, index is -1 and the whole text becomes the extension.
         final String ext = path.substring(index + 1);
         final String found = TYPE_ALIASES.get(ext);
         if (StringUtil.isDefined(found)) {
            inferred = found.equals(KeyStore.getDefaultType()) ? inferred : found;
         }
         else {
            try {
               // The instance is created only to probe that the type is available, and is then
               // discarded.
               KeyStore.getInstance(ext);
               inferred = ext;
            } //end inner try
            catch (Throwable ignored) {
            }
         }
      } //end if path
      return inferred;
   }

   public static String inferType(final File path) {
      return inferType(path,null);
   }

   public static String inferType(final File path, final String defaultType) {
      // A null File passes a null name, which yields the default type.
      return inferType((null != path) ? path.getName() : null,defaultType);
   }

   private final File m_path;
   private final char[] m_password;
   private final String m_type;

   /**
    * new File throws NullPointerException when path is null.
    */
   public LoadKeyStoreParams(final String path, final char[] password, final String type) {
      this(new File(path),password,type);
   }

   public LoadKeyStoreParams(final File path, final char[] password, final String type) {
      m_path = path;
      m_password = password;
      m_type = StringUtil.notEmpty(type);
   }

   public File getPath() {
      return m_path;
   }

   public char[] getPassword() {
      return m_password;
   }

   public String getType() {
      return m_type;
   }

   /**
    * Allocation failures arrive as IllegalStateException. A KeyStoreException cause is rethrown as
    * is, and anything else is wrapped so callers see only KeyStoreException.
    */
   @Override
   public KeyStore getKeyStore() throws KeyStoreException {
      try {
         return m_keystore.get();
      }
      catch (final IllegalStateException e) {
         if (e.getCause() instanceof KeyStoreException) throw (KeyStoreException)e.getCause();
         throw new KeyStoreException("Error loading keystore",((null != e.getCause()) ? e.getCause() : e));
      }
   }

   /**
    * The alias is ignored, so every entry is opened with the one keystore password.
    */
   @Override
   public KeyStore.ProtectionParameter getProtectionParameter(final String alias) throws KeyStoreException {
      return new KeyStore.PasswordProtection(getPassword());
   }

   /**
    * The getters are read only when allocate runs, after construction has set the fields. An
    * explicit type that getInstance rejects is an error. Without one, "x.p12" tries PKCS12, then
    * "p12", then the default type.
    */
   private final LazyAllocator<KeyStore> m_keystore = new LazyAllocator<KeyStore>(new LazyAllocator.HasAllocate<KeyStore>() {
      @Override
      public KeyStore allocate() {
         KeyStore ks = null;
         String extForType = null;
         String typeToTry = getType();

         if (!StringUtil.isDefined(getType())) {
            final String name = getPath().getName();

            // The extension is taken whether or not this check passes
            int lastIndex = name.lastIndexOf('.');
            if ((0 < lastIndex) && (lastIndex < (name.length() - 2))) {
            }
            extForType = name.substring(lastIndex + 1);
            if (StringUtil.isDefined(extForType)) {
               typeToTry = TYPE_ALIASES.get(extForType);
               if (!StringUtil.isDefined(typeToTry)) typeToTry = extForType;
            }
         } //end if no type given

         try {
            ks = KeyStore.getInstance(typeToTry);
         }
         catch (final KeyStoreException e) {
            // If they gave us a type and it failed, that's an error
            if (StringUtil.isDefined(getType())) throw new IllegalStateException(e);

            // That didn't work, but if we got an extension try that
            else if (StringUtil.isDefined(extForType)) {
               try {
                  ks = KeyStore.getInstance(extForType);
               }
               catch (final KeyStoreException ignored) {
               }
            }
         }

         // Just settle on the default
         if (null == ks) {
            try {
               ks = KeyStore.getInstance(KeyStore.getDefaultType());
            }
            catch (final KeyStoreException e) {
               throw new IllegalStateException(e);
            }
         } //end if ks null

         // The stream closes even when load fails. A missing file or a load failure becomes
         // IllegalStateException, which getKeyStore converts.
         try (final InputStream in = new BufferedInputStream(new FileInputStream(getPath()))) {
            ks.load(in,getPassword());
         } //end try-with-resources
         catch (final IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new IllegalStateException(e);
         }
         return ks;
      } //end allocate()
   });

   @Override
   public StringBuilder buildString(final StringBuilder dest, final int level) {
      StringUtil.toStringSimpleClass(dest,this,level);
      StringUtil.toString(dest,"Path",getPath(),level+1);
      // The password goes through toStringSensitive, unlike the other fields.
      StringUtil.toStringSensitive(dest,"Password",getPassword(),level+1);
      StringUtil.toString(dest,"Type",getType(),level+1);
      return dest;
   }

   @Override
   public final String toString() {
      return buildString(new StringBuilder(256),0).toString();
   }

   static {
      // NOTE: Since aliases are case-insensitive, never add two aliases that differ only by case!
      TYPE_ALIASES = CollectionUtil.finalTreeMap(internal.atlaslite.jcce.util.StringUtil.CASE_IGNORE_COMPARATOR,
         CollectionUtil.newEntry("ks",KeyStore.getDefaultType()),
         CollectionUtil.newEntry("keystore",KeyStore.getDefaultType()),
         CollectionUtil.newEntry("p12","PKCS12"),
         CollectionUtil.newEntry("pfx","PKCS12")
      );
   }
} //end LoadKeyStoreParams class
