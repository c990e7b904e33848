package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * Stand-in for the MXML model's component instance of a stateful model.
 */
public interface IStatefulComponentInstance extends IComponentInstance
{
}
