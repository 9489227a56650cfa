/*
 * Serializable tree node holding an id, a map of display field values keyed by field name, and
 * child nodes of the same type, so a chart tree is built by nesting nodes.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class ExampleTreeData implements Serializable {

	private static final long serialVersionUID = 6696168167052103009L;
	private String id;
	private Map<String,Object> showFields=new NullableConcurrentHashMap<>(16,true);
	/**
	 * Starts as an empty list, so children can be added without calling setChildren first.
	 */
	private List<ExampleTreeData> children=new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String,Object> getShowFields() {
		return showFields;
	}

	public void setShowFields(Map<String,Object> showFields) {
		this.showFields = showFields;
	}

	public List<ExampleTreeData> getChildren() {
		return children;
	}

	public void setChildren(List<ExampleTreeData> children) {
		this.children = children;
	}

}
