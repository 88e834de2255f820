/*
 * Parses, validates and compares locale strings written as language or language_country. "*"
 * stands for every locale, and "#" separates entries in a list. The validators append one line per
 * problem to a caller's StringBuilder and report success by whether its length changed, so calls
 * can share one error buffer. matchLocales grades how two Locale objects match, and getLocale
 * turns a string into a Locale, mapping empty or "*" to Locale.ROOT.
 */
package internal.atlaslite.jcce.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.StringTokenizer;

/**
* Locale utility methods.
*/
public class LocaleUtil {

   public static final String ALL_LOCALES = "*"; //$NON-NLS-1$

   public static final String LOCALE_SEPARATOR = "#"; //$NON-NLS-1$

   /**
    * Holds the codes as Locale.getISOCountries returns them, in upper case; the language set holds
    * Locale.getISOLanguages, in lower case.
    */
   private static Collection<? extends String> VALID_COUNTRY_CODES = CollectionUtil.finalHashSet(Locale.getISOCountries());

   private static Collection<? extends String> VALID_LANGUAGE_CODES = CollectionUtil.finalHashSet(Locale.getISOLanguages());

   /**
    * A null string gives false. "en#*" parses to ["*"] and so gives true.
    */
   public static boolean supportsAllLocales(final String locales) {
      if (null != locales) return supportsAllLocales(parseLocales(locales));
      return false;
   }

   /**
    * Null or empty input gives an empty list. StringTokenizer skips empty segments, and each token
    * is trimmed, so "en_US# fr" gives ["en_US", "fr"]. A "*" token returns ["*"] at once and drops
    * every other entry.
    */
   public static Collection<? extends String> parseLocales(final String locales) {
      final Collection<String> parsed = new ArrayList<>();
      if ((null != locales) && (0 != locales.length())) {
         final StringTokenizer st = new StringTokenizer(locales,LOCALE_SEPARATOR,false);
         for (int ipos = 0, iend = st.countTokens(); ipos < iend; ++ipos) {
            final String tok = st.nextToken().trim();
            if (tok.equals(ALL_LOCALES)) return Collections.singletonList(ALL_LOCALES);
            parsed.add(tok);
         }
      }
      return parsed;
   }

   /**
    * locale must not be null. Checks run in order: exact match ignoring case, then a "*" entry,
    * then the language only. For example, ["fr_CA"] with "fr_FR" and matchLanguageOnly true
    * matches on "fr".
    */
   public static boolean supportsLocale(final Collection<? extends String> locales, final String locale, final boolean matchLanguageOnly) {
      if (null != locales) {
         for (final String compare : locales) {
            if (locale.equalsIgnoreCase(compare)) return true;
            if (compare.equals(ALL_LOCALES)) return true;
            if (matchLanguageOnly && (null != getLanguage(locale)) && getLanguage(locale).equalsIgnoreCase(getLanguage(compare))) return true;
         } //end for each supported locale
      } //end if locales not null
      return false;
   }

   public static boolean supportsAllLocales(final Collection<? extends String> locales) {
      return ((locales != null) ? locales.contains(ALL_LOCALES) : false);
   }

   /**
    * errors must not be null. Only text appended by this call counts, because its length is
    * recorded first.
    */
   public static boolean areValidLocales(final String locales, final StringBuilder errors) {
      final int length = errors.length();
      areValidLocales(parseLocales(locales),errors);
      return (length == errors.length());
   }

   /**
    * locales must not be null. Every entry is checked, even after a failure, so all problems are
    * collected in one pass.
    */
   public static boolean areValidLocales(final Collection<? extends String> locales, final StringBuilder errors) {
      final int length = errors.length();
      for (final String locale : locales) {
         isValidLocale(locale,errors);
      }
      return (length == errors.length());
   }

   /**
    * Accepts "*", a two-letter language, or five characters with '_' at index 2. "en_US" checks
    * "en" and "US"; "en-US" and "eng" are format errors.
    */
   public static boolean isValidLocale(final String locale, final StringBuilder errors) {
      final int length = errors.length();
      if (!StringUtil.isDefined(locale)) errors.append("Invalid locale: null or empty locale.\n");
      else if (!locale.equals(LocaleUtil.ALL_LOCALES)) {
         if (2 == locale.length()) isValidLocaleLanguage(locale,errors);
         else if (5 == locale.length()) {
            if (2 == locale.indexOf("_")) { //$NON-NLS-1$
               final String language = locale.substring(0,2);
               final String country = locale.substring(3);
               isValidLocaleLanguage(language,errors);
               isValidLocaleCountry(country,errors);
            }
            else errors.append("Invalid locale: improperly formatted locale code: " + locale + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
         } //end else 5 length
         else errors.append("Invalid locale: improperly formatted locale code: " + locale + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      } //end else not all
      return (length == errors.length());
   }

   public static boolean isValidLocaleLanguage(final String language, final StringBuilder errors) {
      final int length = errors.length();
      if (!StringUtil.isDefined(language)) errors.append("Invalid locale: null or empty locale language.\n");
      else if (!language.equals(LocaleUtil.ALL_LOCALES) && !LocaleUtil.VALID_LANGUAGE_CODES.contains(language)) {
         errors.append("Invalid locale: invalid locale language code: " + language + "\n");
      }
      return (length == errors.length());
   }

   public static boolean isValidLocaleCountry(final String country, final StringBuilder errors) {
      final int length = errors.length();
      if (!StringUtil.isDefined(country)) errors.append("Invalid locale: null or empty locale country.\n");
      else if (!country.equals(LocaleUtil.ALL_LOCALES) && !LocaleUtil.VALID_COUNTRY_CODES.contains(country)) {
         errors.append("Invalid locale: invalid locale country code: " + country + "\n");
      }
      return (length == errors.length());
   }


   public enum eLocaleMatch {
      LOCALE_MATCH_NONE,
      LOCALE_MATCH_WILDCARD,
      LOCALE_MATCH_LANGUAGE_ONLY,
      LOCALE_MATCH_LANGUAGE_AND_COUNTRY
   }

   /**
    * Language is compared first, and the country matters only when the languages match.
    * Locale.ROOT gives a wildcard only when the languages differ, e.g. ROOT against Locale("en").
    */
   public static eLocaleMatch matchLocales(final Locale locale1, final Locale locale2) {
      if ((null == locale1) || (null == locale2)) return eLocaleMatch.LOCALE_MATCH_NONE;

      final String country1 = locale1.getCountry();
      final String language1 = locale1.getLanguage();
      final String country2 = locale2.getCountry();
      final String language2 = locale2.getLanguage();
      if (StringUtil.areReferencesEqual(language1,language2)) {
         if (StringUtil.areReferencesEqual(country1,country2)) return eLocaleMatch.LOCALE_MATCH_LANGUAGE_AND_COUNTRY;
         else return eLocaleMatch.LOCALE_MATCH_LANGUAGE_ONLY;
      }
      else if (locale1.equals(Locale.ROOT) || locale2.equals(Locale.ROOT)) return eLocaleMatch.LOCALE_MATCH_WILDCARD;
      else return eLocaleMatch.LOCALE_MATCH_NONE;
   }

   /**
    * Strings shorter than two characters give null. Otherwise the text before the first '_' is
    * returned, e.g. "en_US" gives "en".
    */
   public static String getLanguage(final String locale) {
      String language = null;
      if ((null != locale) && (2 <= locale.length())) {
         final StringTokenizer st = new StringTokenizer(locale,"_",false); //$NON-NLS-1$
         if (0 != st.countTokens()) language = st.nextToken();
      }
      return language;
   }

   /**
    * Needs at least two '_' tokens: "en_US" gives "US", "en" gives null, and "en_US_x" still gives
    * "US".
    */
   public static String getCountry(final String locale) {
      String country = null;
      if (null != locale) {
         final StringTokenizer st = new StringTokenizer(locale,"_",false); //$NON-NLS-1$
         if (2 <= st.countTokens()) {
            st.nextToken();
            country = st.nextToken();
         }
      }
      return country;
   }

   /**
    * "en_US" gives Locale("en","US") and "fr" gives Locale("fr"). "e" has no language by
    * getLanguage, so it falls through to Locale.ROOT.
    */
   public static Locale getLocale(final String locale) {
      if (!StringUtil.isDefined(locale) || locale.equals(ALL_LOCALES)) return Locale.ROOT;

      final String foundCountry = getCountry(locale);
      final String foundLanguage = getLanguage(locale);
      if ((null != foundLanguage) && (null != foundCountry)) return new Locale(foundLanguage,foundCountry);
      else if (null != foundLanguage) return new Locale(foundLanguage);
      return Locale.ROOT;
   }

} //end LocaleUtil class
