/*
 * Maps an integer count to a plural category. categoryOf feeds the current locale and language
 * from AppUtils into forLocale. forLocale first checks ruleZh, then routes two-letter language
 * codes to forLanguage and three-letter codes to ruleFallbackForRegion. forLanguage picks a
 * per-language rule by exact code and uses ruleDefault for codes it does not list. Every rule is a
 * stateless static function, and rules built on % follow Java remainder semantics, so negative
 * counts give negative digits.
 */
package app.meta;

import app.localization.AppUtils;
import app.localization.PluralRuleTypes.PluralCategory;

public class PluralRules
{
    /**
     * Only exactly 1 is One; 0, 21 and negative counts all give Other.
     */
    public static PluralCategory ruleIt(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Every count, including 0 and 1, gives Other.
     */
    public static PluralCategory ruleJa(final int count)
    {
        return PluralCategory.Other;
    }

    public static PluralCategory ruleKo(final int count)
    {
        return PluralCategory.Other;
    }

    /**
     * 0 gives Zero, 21 gives One (last digit 1, last two digits 21), 11 gives Many and 5 gives
     * Many. For -1 the last digit is -1, so the result is Many.
     */
    public static PluralCategory ruleLv(final int count)
    {
        final int lastDigit = count % 10;
        final int lastTwoDigits = count % 100;
        if (count == 0)
        {
            return PluralCategory.Zero;
        }
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if (lastDigit == 1 && lastTwoDigits != 11)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Many;
    }

    /**
     * Every count gives Other.
     */
    public static PluralCategory ruleMs(final int count)
    {
        return PluralCategory.Other;
    }

    public static PluralCategory ruleNb(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    public static PluralCategory ruleNn(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * 1 gives One and 22 gives Few. 12 is Many because 12 to 14 are excluded, and 21 and 0 are
     * Many because their last digit is not 2 to 4.
     */
    public static PluralCategory rulePl(final int count)
    {
        final int lastDigit = count % 10;
        final int lastTwoDigits = count % 100;
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if ((lastDigit >= 2 && lastDigit <= 4)
            && (!(lastTwoDigits >= 12 && lastTwoDigits <= 14))
            )
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Many;
    }

    public static PluralCategory rulePt(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * 0 and counts whose last two digits are 2 to 19 are Few, so 119 is Few while 120 is Other.
     * 101 is Other because only the exact count 1 is One.
     */
    public static PluralCategory ruleRo(final int count)
    {
        final int lastTwoDigits = count % 100;
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if (count == 0
            || (lastTwoDigits >= 2 && lastTwoDigits <= 19)
            )
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Other;
    }

    /**
     * 21 gives One and 111 gives Many, since the last two digits 11 fall in 11 to 14. 22 gives
     * Few, 12 gives Many, and 0 and 5 give Many.
     */
    public static PluralCategory ruleRu(final int count)
    {
        final int lastDigit = count % 10;
        final int lastTwoDigits = count % 100;
        if (lastDigit == 1
            && (!(lastTwoDigits >= 11 && lastTwoDigits <= 14))
            )
        {
            return PluralCategory.One;
        }
        if ((lastDigit >= 2 && lastDigit <= 4)
            && (!(lastTwoDigits >= 12 && lastTwoDigits <= 14))
            )
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Many;
    }

    /**
     * Few covers only the exact counts 2, 3 and 4, so 22 gives Other.
     */
    public static PluralCategory ruleSk(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if (count == 2 || count == 3 || count == 4)
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Other;
    }

    public static PluralCategory ruleEs(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    public static PluralCategory ruleSv(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    public static PluralCategory ruleTh(final int count)
    {
        return PluralCategory.Other;
    }

    public static PluralCategory ruleTr(final int count)
    {
        return PluralCategory.Other;
    }

    /**
     * Uses the same digit tests as ruleRu: 31 gives One, 14 gives Many, 24 gives Few.
     */
    public static PluralCategory ruleUk(final int count)
    {
        final int lastDigit = count % 10;
        final int lastTwoDigits = count % 100;
        if (lastDigit == 1
            && (!(lastTwoDigits >= 11 && lastTwoDigits <= 14))
            )
        {
            return PluralCategory.One;
        }
        if ((lastDigit >= 2 && lastDigit <= 4)
            && (!(lastTwoDigits >= 12 && lastTwoDigits <= 14))
            )
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Many;
    }

    public static PluralCategory ruleVi(final int count)
    {
        return PluralCategory.Other;
    }

    /**
     * AppUtils.currentLocale and currentLanguage are read on every call, so changes to them affect
     * the next result.
     */
    public static PluralCategory categoryOf(final int count)
    {
        return forLocale(count, AppUtils.currentLocale, AppUtils.currentLanguage);
    }

    /**
     * 0, 1 and 2 are matched exactly. After that the last two digits decide: 103 gives Few, 111
     * gives Many, and 100 and 102 give Other, since 00 and 02 fall in neither range.
     */
    public static PluralCategory ruleAr(final int count)
    {
        if (count == 0)
        {
            return PluralCategory.Zero;
        }
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if (count == 2)
        {
            return PluralCategory.Two;
        }

        final int lastTwoDigits = count % 100;
        if (lastTwoDigits >= 3 && lastTwoDigits <= 10)
        {
            return PluralCategory.Few;
        }
        if (lastTwoDigits >= 11)
        {
            return PluralCategory.Many;
        }
        return PluralCategory.Other;
    }

    /**
     * Codes are matched exactly and case-sensitively, so "EN" falls through to ruleDefault just
     * like "en" or any unlisted code. language must be non-null.
     */
    public static PluralCategory forLanguage(final int count, final String language)
    {
        if (language.equals("ar"))
        {
            return ruleAr(count);
        }
        else if (language.equals("ca"))
        {
            return ruleCa(count);
        }
        else if (language.equals("hr"))
        {
            return ruleHr(count);
        }
        else if (language.equals("cs"))
        {
            return ruleCs(count);
        }
        else if (language.equals("da"))
        {
            return ruleDa(count);
        }
        else if (language.equals("nl"))
        {
            return ruleNl(count);
        }
        else if (language.equals("en"))
        {
            return ruleDefault(count);
        }
        else if (language.equals("fr"))
        {
            return ruleFr(count);
        }
        else if (language.equals("de"))
        {
            return ruleDe(count);
        }
        else if (language.equals("fi"))
        {
            return ruleFi(count);
        }
        else if (language.equals("el"))
        {
            return ruleEl(count);
        }
        else if (language.equals("he"))
        {
            return ruleHe(count);
        }
        else if (language.equals("hu"))
        {
            return ruleHu(count);
        }
        else if (language.equals("id"))
        {
            return ruleId(count);
        }
        else if (language.equals("it"))
        {
            return ruleIt(count);
        }
        else if (language.equals("ja"))
        {
            return ruleJa(count);
        }
        else if (language.equals("ko"))
        {
            return ruleKo(count);
        }
        else if (language.equals("lv"))
        {
            return ruleLv(count);
        }
        else if (language.equals("ms"))
        {
            return ruleMs(count);
        }
        else if (language.equals("nb"))
        {
            return ruleNb(count);
        }
        else if (language.equals("nn"))
        {
            return ruleNn(count);
        }
        else if (language.equals("pl"))
        {
            return rulePl(count);
        }
        else if (language.equals("pt"))
        {
            return rulePt(count);
        }
        else if (language.equals("ro"))
        {
            return ruleRo(count);
        }
        else if (language.equals("ru"))
        {
            return ruleRu(count);
        }
        else if (language.equals("es"))
        {
            return ruleEs(count);
        }
        else if (language.equals("sk"))
        {
            return ruleSk(count);
        }
        else if (language.equals("sv"))
        {
            return ruleSv(count);
        }
        else if (language.equals("th"))
        {
            return ruleTh(count);
        }
        else if (language.equals("tr"))
        {
            return ruleTr(count);
        }
        else if (language.equals("uk"))
        {
            return ruleUk(count);
        }
        else if (language.equals("vi"))
        {
            return ruleVi(count);
        }
        return ruleDefault(count);
    }

    /**
     * Both strings must be non-null, because startsWith is called on locale and length on
     * language.
     */
    public static PluralCategory forLocale(final int count, final String locale, final String language)
    {
        // ruleZh is consulted first; any category other than Other that it returns takes
        // precedence over the language rules.
        final PluralCategory zhCategory = ruleZh(count, locale);
        if (zhCategory != PluralCategory.Other)
        {
            return zhCategory;
        }

        // Languages with a code that is neither two nor three letters long stay Other
        PluralCategory category = zhCategory;
        if (language.length() == 2)
        {
            category = forLanguage(count, language);
        }
        else if (language.length() == 3)
        {
            category = ruleFallbackForRegion(count, language);
        }

        return category;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleCa(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * The result depends only on count, through ruleDefault.
     */
    public static PluralCategory ruleFallbackForRegion(final int count, final String fullLocale)
    {
        return ruleDefault(count);
    }

    /**
     * 21 gives One and 11 gives Many. 22 gives Few, while 12 to 14 skip Few through the switch and
     * give Many, as do 0 and 5.
     */
    public static PluralCategory ruleHr(final int count)
    {
        final int lastDigit = count % 10;
        final int lastTwoDigits = count % 100;
        if (lastDigit == 1
            && lastTwoDigits != 11
            )
        {
            return PluralCategory.One;
        }
        if (lastDigit >= 2 && lastDigit <= 4)
        {
            switch (lastTwoDigits)
            {
                case 12:
                case 13:
                case 14:
                    break;
                default:
                    return PluralCategory.Few;
            }
        }
        return PluralCategory.Many;
    }

    /**
     * Returns the Other value set in the first statement; fullLocale must be non-null because
     * startsWith is called on it.
     */
    public static PluralCategory ruleZh(final int count, final String fullLocale)
    {
        final PluralCategory category = PluralCategory.Other;
        if (fullLocale.startsWith("zh-") || fullLocale.equals("zh"))
        {
            // Chinese locales keep the Other category
        }
        return category;
    }

    /**
     * Few covers only the exact counts 2 to 4, so 24 gives Other.
     */
    public static PluralCategory ruleCs(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        if (count == 2 || count == 3 || count == 4)
        {
            return PluralCategory.Few;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleDa(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleNl(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Serves "en", unlisted two-letter codes and three-letter codes; 1 gives One and everything
     * else, including 0, gives Other.
     */
    public static PluralCategory ruleDefault(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleFi(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Both 0 and 1 give One, and 2 gives Other.
     */
    public static PluralCategory ruleFr(final int count)
    {
        if (count == 0 || count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleDe(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleEl(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    public static PluralCategory ruleHe(final int count)
    {
        final int lastDigit = count % 10;
        // Exact counts 3 to 10 return Other before the last-digit test, so 10 is Other while 20 is
        // Many.
        switch (count)
        {
            case 1:
                return PluralCategory.One;
            case 2:
                return PluralCategory.Two;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return PluralCategory.Other;
        }

        // The remaining counts that are divisible by 10, including 0 and -10, give Many; 11 gives
        // Other.
        if (lastDigit == 0)
        {
            return PluralCategory.Many;
        }
        return PluralCategory.Other;
    }

    /**
     * Only exactly 1 is One.
     */
    public static PluralCategory ruleHu(final int count)
    {
        if (count == 1)
        {
            return PluralCategory.One;
        }
        return PluralCategory.Other;
    }

    /**
     * Every count gives Other.
     */
    public static PluralCategory ruleId(final int count)
    {
        return PluralCategory.Other;
    }
}
