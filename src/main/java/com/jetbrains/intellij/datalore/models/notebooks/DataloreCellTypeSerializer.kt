/*
 * Writes CellType as a plain string holding its Datalore tag and reads it back through
 * CellType.fromDatalore, so known types round-trip unchanged.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.StringDescriptor
import kotlinx.serialization.withName

internal object DataloreCellTypeSerializer :
    KSerializer<CellType> {
    override val descriptor: SerialDescriptor = StringDescriptor.withName("DataloreCellType")

    /**
     * Unrecognised tags decode to UNKNOWN instead of raising an error.
     */
    override fun deserialize(decoder: Decoder): CellType = CellType.fromDatalore(decoder.decodeString())

    override fun serialize(encoder: Encoder, obj: CellType) = encoder.encodeString(obj.dataloreTag)
}
