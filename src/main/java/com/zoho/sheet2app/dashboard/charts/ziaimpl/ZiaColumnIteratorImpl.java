/*
 * Wraps a sheet column's value iterator so that each step yields a content object of one fixed
 * type, passing the cell's actual value as both of its text arguments. Unlike the walk in
 * ZiaColumnImpl, it passes null and empty values through unchanged.
 */
package com.zoho.sheet2app.dashboard.charts.ziaimpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnIterator;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet2app.dc.tableInterface.Value;

import java.util.Iterator;

public class ZiaColumnIteratorImpl implements ZiaColumnIterator {

    private Iterator<Value> columnIter;
    private ZiaContentVO.Type columnType;

    ZiaColumnIteratorImpl(Iterator<Value> itr, ZiaContentVO.Type columnType){
        this.columnIter = itr;
        this.columnType = columnType;
    }

    public boolean hasNext() {
        return this.columnIter.hasNext();
    }

    @Override
    public ZiaContentVO next() {
        String cellVal = columnIter.next().getActualValue();
        return new ZiaContentVO(this.columnType, cellVal, cellVal);
    }
}
