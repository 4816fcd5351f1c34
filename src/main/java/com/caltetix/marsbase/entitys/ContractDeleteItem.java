/*
 * A mutable pair of a ContractBrief and a SlideView; getContractDeleteItem fills only the brief.
 */
package com.caltetix.marsbase.entitys;

import com.caltetix.marsbase.widgets.slideView.SlideView;

public class ContractDeleteItem{
    public ContractBrief contractBrief;
    public SlideView slideView;
}
