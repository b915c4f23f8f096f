package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data-binding mapper: asks the terms library's mapper and everything it depends on.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  private final List<DataBinderMapper> mappers = new ArrayList<>();

  DataBinderMapperImpl() {
    add(new br.ufc.great.termsandconditionslib.DataBinderMapperImpl());
  }

  /**
   * Recurses depth-first, so each mapper is listed before its dependencies and the library's own
   * mapper is asked first. A dependency reached twice is added twice.
   */
  private void add(DataBinderMapper mapper) {
    mappers.add(mapper);
    for (DataBinderMapper dependency : mapper.collectDependencies()) {
      add(dependency);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // The first non-null binding wins. Null means no mapper knows this layout id.
    for (DataBinderMapper mapper : mappers) {
      ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
      if (binding != null) return binding;
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    for (DataBinderMapper mapper : mappers) {
      ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
      if (binding != null) return binding;
    }
    return null;
  }
}
