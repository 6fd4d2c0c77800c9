package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Describes a command for native content editor.
 *
 * @param InputType Type of values that command accepts as inputs, which will be serialized to JSON.
 * @param ResultType Type of values that command receives as result, which will be deserialized from JSON.
 */
internal abstract class ContentEditingCommand<InputType, ResultType> {

    /**
     * The [NativeContentEditingCommand] instance that will be used to execute this command.
     */
    abstract val nativeCommand: NativeContentEditingCommand

    /**
     * Input parameters passed to this command.
     * The content will be serialized to JSON using the [inputSerializer] when getting the JSON to be passed in to the native command in the [execute] function.
     */
    abstract val inputParameters: InputType

    /**
     * A [SerializationStrategy] to use when serializing the [InputType] into JSON to pass to the native command in the [execute] function.
     */
    abstract val inputSerializer: SerializationStrategy<InputType>

    /**
     * A [DeserializationStrategy] to use to convert the resulting JSON returned by the native command into the [ResultType].
     * Subclasses may override the [resultConverter] function to customize how the JSON result should be handled if they need special processing.
     */
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    /**
     * Convenience function for subclasses to modify the parsed [result] and the [nativeResult] and add additional processing.
     */
    open fun onResultConverted(result: ResultType, nativeResult: NativeContentEditingResult) { }

    /**
     * Can be overriden by subclasses to provide a more complex [ContentEditingResultConverter] which may be needed for some commands.
     *
     * [ContentEditingResultConverter.convertJSONResult] is called on the result of [execute] by [convertNativeResult].
     */
    open val resultConverter: ContentEditingResultConverter<ResultType>
        get() = ContentEditingResultConverter(resultDeserializer, this::onResultConverted)

    /**
     * Can be overriden to provide additional custom data to be logged when executing this command.
     */
    open val additionalLogOutputForExecution: String = ""

    /**
     * A JSON serialized string to be passed directly to the [nativeCommand] when execution takes place.
     */
    val inputParametersJSON: String
        get() = ContentEditingJson.json.encodeToString(inputSerializer, inputParameters)


    /**
     * Executes the [nativeCommand] on the given native [editor] with the [inputParametersJSON].
     */
    fun execute(editor: NativeContentEditor): NativeContentEditingResult = editor.executeCommand(nativeCommand, inputParametersJSON)

    /**
     * Converts the [nativeResult] obtained from the native command and [execute]d earlier to the desired [ResultType].
     * This is useful so that the result of this command can be combined with another result using [ResultType]
     * instead of dealing with the [NativeContentEditingResult].
     */
    fun convertNativeResult(nativeResult: NativeContentEditingResult): ResultType =
        resultConverter.convertJSONResult(nativeResult)
}
