package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * Stand-in for the MXML model's factory of stateful models. The stand-in's stateful model shows the base
 * model as it is (the state the document is written in): it answers from the base model.
 */
public class StatefulMXMLModelFactory
{
	private StatefulMXMLModelFactory()
	{
	}

	/** The stateful model over the base model; null for no base model. */
	public static IStatefulMXMLModel getStatefulModel(final IBaseMXMLModel baseModel)
	{
		if (baseModel == null)
			return null;
		return new IStatefulMXMLModel()
		{
			@Override
			public IBaseMXMLModel getBaseModel()
			{
				return baseModel;
			}

			@Override
			public IMXMLItem findItemByID(String id)
			{
				return baseModel.findItemByID(id);
			}

			@Override
			public ITextProvider getTextProvider()
			{
				return baseModel.getTextProvider();
			}

			@Override
			public void addModelListener(IDesignModelListener listener)
			{
				baseModel.addModelListener(listener);
			}

			@Override
			public void removeModelListener(IDesignModelListener listener)
			{
				baseModel.removeModelListener(listener);
			}
		};
	}
}
