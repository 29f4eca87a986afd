package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for databinding's base adapters mapper (not served): maps no layouts and depends on no
 * other mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
