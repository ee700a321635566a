/*
 * Mutable holder for one node's attributes, filled in through setters. The numeric fields that
 * default to -1 keep that value until their setter runs.
 */
package app.util;

/**
 * 存储节点的基本信息
 */
public final class NodeAttributes
{
	private int index;
	private String className;
	private String text;
	private String label;
	private boolean enabled;
	private String resourceId;
	/**
	 * Starts at -1, unlike index, which starts at 0, so -1 rather than 0 shows that setLayer was
	 * never called.
	 */
	private int layer=-1;
	private int[] indexPath;
	private long timestamp=-1;
	private long duration=-1;
	private int drawingOrder=-1;
	public void setIndex(int index)
	{
		this.index = index;
	}
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}
	@Deprecated
	public void setIndexPath(int[] indexPath)
	{
		// Stores the caller's array reference, so later changes to that array show through here.
		this.indexPath = indexPath;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}
	public void setDrawingOrder(int drawingOrder)
	{
		this.drawingOrder = drawingOrder;
	}
	public void setClassName(String className)
	{
		this.className = className;
	}
	public void setLayer(int layer)
	{
		this.layer = layer;
	}
	public void setDuration(long duration)
	{
		this.duration = duration;
	}
	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}
}
