/*
 * Merges template values into targets. A non-null source either updates an existing target through
 * its own applyTemplate or is cloned when the target is null. Collections get a clone of each
 * source element they lack, passed to an ElementAdder so the caller decides how it is stored.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;

public abstract class TemplateUtil {
    /*------------------------------------------------------------------------*\
    ------------------------------------------------------------------------
    Public Class Methods
    ------------------------------------------------------------------------
    \*------------------------------------------------------------------------*/

    public static <T extends HasApplyTemplate<T> & HasCloneTemplate<T>> T applyTemplate(T target, T src)
    {
        if(src != null)
        {
            if(target == null)
            {target = src.cloneTemplate();}
            else
            {target.applyTemplate(src);}
        }
        return target;
    }

    public static <T extends HasCloneTemplate<T>> void applyTemplate(Collection<T> target, Collection<? extends T> src)
    {applyTemplate(target, src, elem -> {target.add(elem);});}

    public static <T extends HasCloneTemplate<T>> void applyTemplate(Collection<? extends T> target, Collection<? extends T> src, ElementAdder<T> adder)
    {
        if(!CollectionUtil.isEmpty(src))
        {
            if(target != null)
            {
                for(T obj : src)
                {
                    // Membership uses the target's contains, so an element equal to one already in
                    // the target is skipped rather than duplicated.
                    if(!target.contains(obj))
                    {adder.add(obj.cloneTemplate());}
                }
            }
            else
            {
                for(T obj : src)
                {adder.add(obj.cloneTemplate());}
            }
        }
    }

    public static <T extends HasCloneTemplate<T>> T applyTemplate(T target, T src)
    {
        T result = null;
        // The result is a clone only when target is null and src is not; any non-null target gives
        // null, not the target.
        if(target == null && src != null)
        {result = src.cloneTemplate();}
        return result;
    }

    public static String applyTemplate(String target, String src)
    {
        String result = null;
        // Both strings go through StringUtil.isDefined; for example, an undefined target and a
        // defined src return src, while any defined target returns null.
        if(!StringUtil.isDefined(target) && StringUtil.isDefined(src) )
        {result = src;}
        return result;
    }

    public interface ElementAdder<T>
    {
        void add(T object);
    }

}
