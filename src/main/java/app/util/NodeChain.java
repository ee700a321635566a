/*
 * Declares a node link that can be chained to another link, with each call returning a chain.
 */
package app.util;

public interface NodeChain extends NodeLink {
	/**
	 * 链式连接另一个节点
	 * @param link 要连接的节点
	 */    
	public NodeChain chain(NodeLink link);
}
