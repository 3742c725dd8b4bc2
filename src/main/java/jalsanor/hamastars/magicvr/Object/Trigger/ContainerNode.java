/*
 * Plain ModelNode subtype that adds no fields or behaviour.
 */
package jalsanor.hamastars.magicvr.Object.Trigger;

import jalsanor.hamastars.magicvr.Object.ModelNode;

public class ContainerNode extends ModelNode {
}
