package com.solvelix.adventuresmash;

/**
 * Makes the attachment of the given type and name for a skeleton.
 */
interface AttachmentFactory
{
	Attachment newAttachment(EventData data, int type, String name);
}
