/* Stand-in for the SDK extension point IClaimbillFilter: customers hand in classes that change the core-bill F7 filters. */
package kd.sdk.fi.cas.extpoint.claimbill;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListFilterParameter;

public interface IClaimbillFilter {
    void setMobileCoreBillFilters(ListFilterParameter listFilterParameter, IDataModel currentModel, IDataModel parentModel);
}
