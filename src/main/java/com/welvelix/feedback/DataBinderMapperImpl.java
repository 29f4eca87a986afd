/*
 * Supplies data binding with a mapper for this module that adds nothing of its own. Through
 * collectDependencies it defers every lookup to the base adapters mapper.
 */
package com.welvelix.feedback;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static final SparseIntArray emptyIdMap = new SparseIntArray(0);
}
