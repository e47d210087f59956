/*
 * Holds a component's name and class as a plain pair; create() fills both public fields in one
 * call.
 */
package internal.monetization;

public class ComponentInfo {

    /**
     * Component name.
     */
    public String name;

    /**
     * Class for components.
     */
    public Class<?> componentClass;

    public static ComponentInfo create(String componentName, Class<?> componentClass) {
        ComponentInfo instance = new ComponentInfo();
        instance.name = componentName;
        instance.componentClass = componentClass;
        return instance;
    }

}
