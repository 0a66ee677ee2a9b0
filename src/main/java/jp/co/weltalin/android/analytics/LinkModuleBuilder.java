/*
 * Builds a ParamMap describing one link module. setModule stores the section under "mod", addLink
 * appends {"name": linkName} entries, and build puts the link list under "links" and returns the
 * map. Empty names and sections are ignored and errors are only logged, so the calls can be
 * chained safely.
 */
package jp.co.weltalin.android.analytics;

public class LinkModuleBuilder
{
    private ParamMap params;
    private TypedList<ParamMap> links;

    public LinkModuleBuilder()
    {
        params = new ParamMap();
        links = new TypedList<ParamMap>();
    }

    public LinkModuleBuilder(String section)
    {
        this();
        setModule(section);
    }

    public LinkModuleBuilder setModule(String section)
    {
        try {
            if (SensorUtil.isNotEmpty(section)) {
                params.put("mod", section);
            }
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensLinkModuleCreator.setSec", ex);
        }
        return this;
    }

    public ParamMap build()
    {
        try {
            // The list is stored by reference, so links added after build still appear in the
            // returned map, and each build returns the same map.
            params.put("links", links);
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensLinkModuleCreator.get", ex);
        }
        return params;
    }

    public LinkModuleBuilder addLink(String linkName)
    {
        try {
            if (SensorUtil.isNotEmpty(linkName)) {
                ParamMap data = new ParamMap();
                data.put("name", linkName);
                links.add(data);
            }
        }
        catch (Throwable ex) {
            SensorUtil.logException("YSSensLinkModuleCreator.addLinks", ex);
        }

        return this;
    }
}
