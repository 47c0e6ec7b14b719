/*
 * Holds one Service and defines equality between wrappers, so the same device compares equal even
 * when it is reported as two different Service objects.
 */
package my.altetia.altetia.sdk;

import com.samsung.multiscreen.Service;

public class ServiceWrapper
{
    //service object
    private Service service = null;

    //constructor
    public ServiceWrapper(Service service) {
        this.service = service;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        if (obj != null && obj instanceof ServiceWrapper)
        {
            Service service = getService();
            Service service2 = ((ServiceWrapper) obj).getService();

            // One side null and the other not is unequal; both null passes to the reference check
            // below and counts as equal.
            if (
                (service == null && service2 != null) ||
                (service != null && service2 == null)
            ) { return false; }

            // Equal on the same reference, else on equal URIs, else on equal id together with
            // equal name; for example, two objects with different URIs but the same id and name
            // are equal.
            isEqual = (service == service2) ||
                      service.getUri().equals(service2.getUri()) ||
                      (
                         service.getId().equals(service2.getId()) &&
                         service.getName().equals(service2.getName())
                      ) ? true : false;
        }
        return isEqual;
    }

    //get and set methods
    public Service getService() { return service; }

    public void setService(Service service) { this.service = service; }
}
