/*
 * Pairs a result contract with the callback that receives its result.
 */
package activity.result

import contract.ActivityResultContract

class ResultRegistration(
    val contract: ActivityResultContract,
    val callback: ResultCallback
)
