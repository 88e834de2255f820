/*
 * Combines the enabled flag, id, display name, validation, string building, DOM appending and
 * loggable name contracts for one executable configuration item, and adds a getter for its Java
 * class name.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.validation.HasValidation;

public interface ExecutableConfig
        extends HasIsEnabled, HasId, HasDisplayName, HasValidation,
        HasBuildString, CanAppend, HasLoggableName
{
    String getJavaClass ();

}
