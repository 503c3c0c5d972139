/*
 * Read-only contract for a message that exposes a single boolean field, coppa. It also carries the
 * reflective accessors from MessageOrBuilder, which look up fields, oneofs, repeated elements and
 * unknown fields by descriptor. Nothing declared here changes state.
 */
package com.appodeal.ads.api;

import java.util.List;
import java.util.Map;

import unnamed.Descriptors;
import unnamed.Message;
import unnamed.MessageLite;
import unnamed.MessageOrBuilder;
import unnamed.UnknownFieldSet;

public interface RegsOrBuilder extends
    MessageOrBuilder {

  /**
   * Returns the coppa flag; being a primitive boolean, it has no null or unset state.
   */
  boolean getCoppa();

    List findInitializationErrors();

    String getInitializationErrorString();

    @Override
    boolean isInitialized();

    @Override
    Map getAllFields();

    @Override
    Message getDefaultInstanceForType();

    @Override
    Descriptors.Descriptor getDescriptorForType();

    @Override
    Object getField(Descriptors.FieldDescriptor field);

    Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof);

    @Override
    UnknownFieldSet getUnknownFields();

    Object getRepeatedField(Descriptors.FieldDescriptor field, int index);

    @Override
    MessageLite getDefaultInstanceForType_2();

    int getRepeatedFieldCount(Descriptors.FieldDescriptor field);

    @Override
    boolean hasField(Descriptors.FieldDescriptor field);

    boolean hasOneof(Descriptors.OneofDescriptor oneof);
}
