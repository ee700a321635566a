package com.welririx.mb;

/**
 * A screen node as scripts see it. Its fields are owned by the issue "Accessibility nodes: snapshot, document and search".
 */
public class NodeInfo {
}
